DELETE FROM servidor;
DELETE FROM empresa;
INSERT INTO empresa (id, nome_fantasia) VALUES (1, 'PixelForge'), (2, 'NuvemGames');
INSERT INTO servidor (hostname, capacidade, fk_empresa) VALUES ('srv-01', 50000, 1), ('srv-02', 30000, 1), ('srv-03', 40000, 2);
